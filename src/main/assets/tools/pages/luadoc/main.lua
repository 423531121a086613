require "import"
import "android.widget.*"

-- 列出 Lua 标准库的函数
local names = {}
for _, lib in ipairs({"_G", "string", "table", "math", "os", "io"}) do
  local t = lib == "_G" and _G or _G[lib]
  for k, v in pairs(t) do
    if type(v) == "function" then
      table.insert(names, lib == "_G" and k or lib .. "." .. k)
    end
  end
end
table.sort(names)
local scroll = ScrollView(activity)
local text = TextView(activity)
text.setText(table.concat(names, "\n"))
text.setTextIsSelectable(true)
scroll.addView(text)
content.addView(scroll)
